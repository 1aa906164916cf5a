/*
 * Otto subscriber contract; the bus calls onSongChanged for each posted SongChangedEvent.
 */
package com.branera.amplifi.ui.music.interfaces;

import com.branera.amplifi.ui.music.SongChangedEvent;
import com.squareup.otto.Subscribe;

public interface OnSongChangedInterface {
    @Subscribe
    void onSongChanged(SongChangedEvent event);
}
