/*
 * Drives the play queue through a MusicPlayerServiceEx built by Robolectric and the MusicManager
 * from RoboGuice. Before each test, three ten-second songs are added to the media library and set
 * as the current play list, and the first of them starts playing at once. The tests step with
 * playNext and playPrev, turn on loop or repeat, and let songs finish by advancing time with
 * AppRunner.settle.
 */
package com.branera.amplifi.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branera.amplifi.AppRunner;
import com.branera.amplifi.ui.music.MusicPlayerServiceEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import standin.media.MediaLibrary;

/** The play queue's rules: order, the ends, repeat none/all/one, previous within and after 2 s. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerServiceTest {

    private MusicManager manager;
    private MusicPlayerService service;
    /**
     * Media library ids of One, Two and Three, in queue order.
     */
    private final List<Long> songs = new ArrayList<>();

    @Before
    public void queueThreeSongs() {
        for (String title : new String[] {"One", "Two", "Three"}) {
            // Each song lasts 10000 ms, so settling 10500 ms lets exactly one song end.
            songs.add(MediaLibrary.addSong(title, "Ann Lee", "Roads", "Blues", "Lee", 10000));
        }
        manager = RoboGuice.getInjector(AppRunner.app()).getInstance(MusicManager.class);
        service = Robolectric.buildService(MusicPlayerServiceEx.class).create().get();
        // Setting the list with these arguments starts playback at the first song, as the first
        // assertions of repeatNoneStopsAtTheEnds show.
        manager.setCurrentPlayList(songs, -1, 0, true);
    }

    private String playing() {
        return service.getCurrentSong().getTitle();
    }

    @Test
    public void repeatNoneStopsAtTheEnds() {
        assertTrue(service.isPlaying());
        assertEquals("One", playing());
        // At the first song with no loop there is no previous song, and playPrev returns false.
        assertFalse(service.canSwitchToPrevSong());
        assertFalse(service.playPrev());
        assertTrue(service.playNext());
        assertTrue(service.playNext());
        assertEquals("Three", playing());
        // The manager follows the service and reports the third song's database id.
        assertEquals(songs.get(2).longValue(), manager.getCurrentPlayedSongDbId());
        assertFalse(service.canSwitchToNextSong());
        assertFalse(service.playNext());

        // the last song ends: playback stops on it
        AppRunner.settle(10500);
        // Without loop, once the last song ends the service stays on Three but stops playing.
        assertEquals("Three", playing());
        assertFalse(service.isPlaying());
    }

    @Test
    public void repeatAllWrapsAroundAndPlaysOn() {
        service.setShouldLoop(true);
        // With loop on, previous from the first song wraps to the last one, and next from the last
        // wraps back to the first.
        assertTrue(service.playPrev());
        assertEquals("Three", playing());
        assertTrue(service.playNext());
        assertEquals("One", playing());

        // a song that ends goes on to the next, and the last back to the first
        AppRunner.settle(10500);
        assertEquals("Two", playing());
        // 20500 ms covers Two and Three ending at 10000 ms each, which wraps back to One while it
        // is still playing.
        AppRunner.settle(20500);
        assertEquals("One", playing());
        assertTrue(service.isPlaying());
    }

    @Test
    public void repeatOneReplaysTheSongAndPreviousAfterTwoSecondsRestartsIt() {
        service.setShouldRepeat(true);
        // With repeat on, One ends after 10000 ms and starts again, so the position is back under
        // one second.
        AppRunner.settle(10500);
        assertEquals("One", playing());
        assertTrue(service.isPlaying());
        assertTrue(service.getCurrentSongPosition() < 1000);

        // Two has played for 3000 ms, past two seconds, so the first playPrev restarts Two; the
        // second, issued at once, goes back to One.
        service.playNext();
        AppRunner.settle(3000);
        assertTrue(service.playPrev());
        assertEquals("Two", playing());
        assertTrue(service.getCurrentSongPosition() < 1000);
        assertTrue(service.playPrev());
        assertEquals("One", playing());
    }
}
