package com.branera.amplifi.ui.music.song;

import com.google.inject.Inject;
import com.branera.amplifi.helpers.MainThreadBus;
import com.branera.amplifi.ui.music.SongChangedEvent;
import com.branera.amplifi.ui.music.interfaces.OnSongChangedInterface;
import com.squareup.otto.Subscribe;

/**
 * Songs tab of the music library: every song on the device, filtered by the search box.
 */
public class SongsFragment extends AbsSongsFragment implements OnSongChangedInterface {

    @Inject
    private MainThreadBus bus;

    public SongsFragment() {
    }

    @Override
    public AbsSongAdapter initializeSongsAdapter() {
        return new SongAdapter(getActivity());
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "MusicLibrarySongs";
    }

    @Override
    public void onResume() {
        super.onResume();
        bus.register(this);
    }

    @Override
    public void onPause() {
        // Song changes arrive only while the fragment is resumed.
        bus.unregister(this);
        super.onPause();
    }

    @Subscribe
    @Override
    public void onSongChanged(SongChangedEvent event) {
        refreshListView(event.getSong());
    }
}
