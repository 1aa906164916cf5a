/*
 * Hosts a tablet artist browser that shows one child fragment at a time: the artist list, or the
 * album-song list filtered by one artist. The artist id is kept in a field, saved and restored
 * through the instance state bundle, and checked in onCreateView to pick the child.
 * openAlbumSongsFragmentForArtist switches children while running. Each switch goes through
 * showCurrentFragment, which replaces the content of the current_fragment container.
 */
package com.branera.amplifi.ui.music;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branera.amplifi.R;
import com.branera.amplifi.ui.music.artist.ArtistsFragment;
import com.branera.amplifi.ui.music.song.AlbumSongsFragment;

public class ArtistsTabletFragment extends MediaLibraryTabletAbstractFragment {

    public static final String EXTRA_ARTIST_ID = "ARTIST_ID";
    /**
     * -1 means the artist list is showing; otherwise it holds the artist whose songs are open.
     */
    private int artistId = -1;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            artistId = savedInstanceState.getInt(EXTRA_ARTIST_ID);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses a child that is already held; only a fresh instance chooses from the restored
        // artistId.
        if (currentFragment == null) {
            if (artistId != -1) {
                currentFragment = getAlbumSongsFragment();
            } else {
                currentFragment = getDefaultFragment();
            }
        }
        showCurrentFragment();

        return inflater.inflate(R.layout.fragment_artists_master, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_ARTIST_ID, artistId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "MusicLibraryArtists";
    }

    protected Fragment getDefaultFragment() {
        // Clearing the id here means a restore after this lands back on the artist list.
        artistId = -1;
        return ArtistsFragment.newInstance();
    }

    protected Fragment getAlbumSongsFragment() {
        return AlbumSongsFragment.newInstanceWithArtist(artistId);
    }

    protected void showCurrentFragment() {
        // commitAllowingStateLoss allows the swap after state is saved; the saved artistId is what
        // rebuilds the correct child after recreation.
        getChildFragmentManager().beginTransaction().replace(R.id.current_fragment, currentFragment).commitAllowingStateLoss();
    }

    @Override
    public String getBackLabelText() {
        return getResources().getString(R.string.artists);
    }

    public void openAlbumSongsFragmentForArtist(int artistId) {
        currentFragment = AlbumSongsFragment.newInstanceWithArtist(artistId);
        // The class-qualified this picks the field over the same-named parameter. Setting it
        // before showing lets the next saved state reopen this artist.
        ArtistsTabletFragment.this.artistId = artistId;
        showCurrentFragment();
    }

}
