/*
 * Otto producer contract, so that a new subscriber immediately receives the most recent
 * SongChangedEvent when it registers.
 */
package com.branera.amplifi.ui.music.interfaces;

import com.branera.amplifi.ui.music.SongChangedEvent;
import com.squareup.otto.Produce;

public interface LastSongChangedInterface {
    @Produce
    SongChangedEvent getLastSongChangedEvent();
}
