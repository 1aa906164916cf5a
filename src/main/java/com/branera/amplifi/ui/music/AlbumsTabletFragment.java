/*
 * Hosts a tablet album browser that shows one child fragment at a time in its own layout: either
 * the album list or the song list for one album. The chosen album id is kept in a field, saved to
 * the instance state bundle and restored from it, and onCreateView uses it to pick which child to
 * build. openAlbumSongsFragmentForAlbum switches to an album's songs while running. Every switch
 * goes through showCurrentFragment, which replaces whatever sits in the current_fragment
 * container.
 */
package com.branera.amplifi.ui.music;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branera.amplifi.R;
import com.branera.amplifi.ui.music.album.AlbumsFragment;
import com.branera.amplifi.ui.music.song.AlbumSongsFragment;

public class AlbumsTabletFragment extends MediaLibraryTabletAbstractFragment {

    private static final String EXTRA_ALBUM_ID = "EXTRA_ALBUM_ID";

    /**
     * -1 means the album list is showing; any other value is the id of the album whose songs are
     * showing.
     */
    private int albumId = -1;

    protected Fragment currentFragment;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            albumId = savedInstanceState.getInt(EXTRA_ALBUM_ID);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A child is built only when none is held, so a view rebuilt on a surviving instance keeps
        // its child; otherwise the restored albumId decides between songs and the list.
        if (currentFragment == null) {
            if (albumId != -1) {
                currentFragment = getAlbumSongsFragment();
            } else {
                currentFragment = getDefaultFragment();
            }
        }
        // The replace transaction targets current_fragment, which the fragment_albums_master
        // layout inflated below has to provide.
        showCurrentFragment();
        return inflater.inflate(R.layout.fragment_albums_master, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_ALBUM_ID, albumId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "MusicLibraryAlbums";
    }

    protected Fragment getDefaultFragment() {
        // Resetting the id keeps the saved state in step with the list being shown, so a later
        // restore reopens the list, not stale songs.
        albumId = -1;
        return AlbumsFragment.newInstance(albumId);
    }

    protected Fragment getAlbumSongsFragment() {
        return AlbumSongsFragment.newInstanceWithAlbum(albumId);
    }

    protected void showCurrentFragment() {
        // commitAllowingStateLoss lets a switch go through even after state was saved; if such a
        // change is lost, the saved albumId rebuilds the right child.
        getChildFragmentManager().beginTransaction().replace(R.id.current_fragment, currentFragment).commitAllowingStateLoss();
    }

    @Override
    public String getBackLabelText() {
        return getResources().getString(R.string.albums);
    }

    /**
     * The child and albumId are set before showing, so a following onSaveInstanceState records
     * this album and a restore reopens its songs.
     */
    public void openAlbumSongsFragmentForAlbum(int albumId) {
        currentFragment = AlbumSongsFragment.newInstanceWithAlbum(albumId);
        this.albumId = albumId;
        showCurrentFragment();
    }

}
