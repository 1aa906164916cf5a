package com.branera.amplifi.ui.music;

import com.branera.amplifi.ui.music.models.Song;

/**
 * Posted by the music player service whenever the current song changes.
 */
public class SongChangedEvent {
    private final Song song;

    public SongChangedEvent(Song song) {
        this.song = song;
    }

    public Song getSong() {
        return song;
    }
}
