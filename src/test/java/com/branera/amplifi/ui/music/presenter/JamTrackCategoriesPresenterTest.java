/*
 * Checks how the presenter fills a category from the folders of its unpacked zip. unpackedBlues
 * builds a Blues zip with the given songs and tones, unpacks it into the app's files folder and
 * returns the matching category, and write drops extra files into that unpacked tree. The tests
 * then call fillCategoryData or convertJsonToJamJsonFile and check the songs and tones that
 * result. The first test also refills the category after markAsUnDownloaded to check that nothing
 * is added twice.
 */
package com.branera.amplifi.ui.music.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.branera.amplifi.R;
import com.branera.amplifi.ui.music.JamCategory;
import com.branera.amplifi.ui.music.JamTracksTest;
import com.branera.amplifi.ui.music.models.Song;
import com.branera.amplifi.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** How a category's songs and tones are read from the folders of its unpacked zip. */
@RunWith(RobolectricTestRunner.class)
public class JamTrackCategoriesPresenterTest {

    /**
     * The Robolectric application; its files folder is where both helpers and both tests write,
     * unpack and read the category.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The Blues category, its zip from the server unpacked into the files folder as the download does. */
    private JamCategory unpackedBlues(String[] songs, Object[][] tones) throws Exception {
        // jamZip writes the zip with the given songs and tones, and unpackZip extracts it beside
        // the zip into the Blues/Blues/Audio and Blues/Blues/Tones folders used below; the
        // assertTrue stops the test if the unpack reports failure.
        JamTracksTest.jamZip(new File(app.getFilesDir(), "Blues.zip"), "Blues", songs, tones);
        assertTrue(FileUtils.unpackZip(app.getFilesDir().getAbsolutePath(), "/Blues.zip"));
        return new JamCategory(R.string.category_blues, true, "http://127.0.0.1:18080/tracks/Blues.zip", "BLUES",
                "Blues", 0, false);
    }

    private void write(String path, String text) throws Exception {
        // Paths are relative to the unpacked category folder, so "Audio/Broken.mp3" lands beside
        // the real songs.
        Files.write(new File(app.getFilesDir(), "Blues/Blues/" + path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void songsComeFromTheAudioFolderAndTonesFromTheTonesFolderOnceEach() throws Exception {
        JamCategory blues = unpackedBlues(new String[] {"Shuffle", "Walk"}, new Object[][] {{7001, "Shuffle Drive", "Shuffle"}});
        // Three decoys. An mp3 that is not audio still yields one row, the "unknown" row with no
        // length. A non-mp3 in Audio yields no row, and a json in Tones yields no tone.
        write("Audio/Broken.mp3", "not audio");
        write("Audio/notes.txt", "not a song");
        write("Tones/Other.json", "{}");
        JamTrackCategoriesPresenter presenter = new JamTrackCategoriesPresenter(app);
        presenter.fillCategoryData(app, blues);

        List<String> songs = new ArrayList<>();
        for (Song song : blues) {
            songs.add(song.getTitle() + "|" + song.getArtist() + "|" + song.getAlbum() + "|" + (song.getLength() > 0));
        }
        // Sorting makes the comparison independent of folder listing order; "unknown" sorts last
        // because lowercase letters come after uppercase in String order.
        Collections.sort(songs);
        assertEquals("[Shuffle|Blues Band|Blues|true, Walk|Blues Band|Blues|true, unknown|unknown|unknown|false]",
                songs.toString());
        // Only the .l6p file in Tones becomes a tone; its numeric id 7001 comes back as the string
        // "7001", and its json is the file's full text.
        assertEquals(1, blues.returnJamJsonFilesSize());
        assertEquals("Shuffle Drive", blues.returnJamJsonFilesAt(0).returnName());
        assertEquals("7001", blues.returnJamJsonFilesAt(0).returnId());
        assertEquals(FileUtils.getStringFromFile(new File(app.getFilesDir(), "Blues/Blues/Tones/Shuffle Drive.l6p").getPath()),
                blues.returnJamJsonFilesAt(0).getJson());

        // deleted, then downloaded again: each song and tone once
        blues.markAsUnDownloaded();
        presenter.fillCategoryData(app, blues);
        // Two real songs plus the unreadable mp3 give 3 rows; the same counts after the refill
        // show it does not append duplicates.
        assertEquals(3, blues.list.size());
        assertEquals(1, blues.returnJamJsonFilesSize());
    }

    @Test
    public void toneFilesThatDoNotParseGiveNoTone() throws Exception {
        unpackedBlues(new String[] {"Shuffle"}, new Object[][] {{7001, "Shuffle Drive", "Shuffle"}});
        String tone = FileUtils.getStringFromFile(new File(app.getFilesDir(), "Blues/Blues/Tones/Shuffle Drive.l6p").getPath());
        write("Tones/Cut.l6p", tone.substring(0, tone.length() / 2));
        write("Tones/Text.l6p", "not a tone");
        JamTrackCategoriesPresenter presenter = new JamTrackCategoriesPresenter(app);

        // A tone file cut at half its length and a plain text file both give null rather than
        // throwing, while the intact file still parses to its name.
        assertNull(presenter.convertJsonToJamJsonFile(new File(app.getFilesDir(), "Blues/Blues/Tones/Cut.l6p")));
        assertNull(presenter.convertJsonToJamJsonFile(new File(app.getFilesDir(), "Blues/Blues/Tones/Text.l6p")));
        assertEquals("Shuffle Drive",
                presenter.convertJsonToJamJsonFile(new File(app.getFilesDir(), "Blues/Blues/Tones/Shuffle Drive.l6p")).returnName());
    }
}
