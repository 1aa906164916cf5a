/*
 * Shows the music library as four tabs (artists, songs, albums, playlists) in a FragmentTabHost,
 * using tablet variants of the artist and album tabs when R.bool.isTablet is set. On tablets it
 * also puts a player fragment into R.id.player_container, built by createPlayerFragment so that
 * subclasses can swap it. The host activity must implement DrawerActivityInterface, which is cast
 * in onAttach and then used for the options menu and the play action. currentTab is written to the
 * saved-state Bundle under TAB and reapplied to the tab host when the fragment is recreated.
 */
package com.branera.amplifi.ui.music;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branera.amplifi.R;
import com.branera.amplifi.ui.drawer.DrawerActivityInterface;
import com.branera.amplifi.ui.music.album.AlbumsFragment;
import com.branera.amplifi.ui.music.artist.ArtistsFragment;
import com.branera.amplifi.ui.music.models.Song;
import com.branera.amplifi.ui.music.playlist.PlaylistsFragment;
import com.branera.amplifi.ui.music.song.SongsFragment;
import com.branera.amplifi.ui.player.PlayerFragment;

public class MusicFragment extends Fragment implements PlayerFragment.PlayerFragmentListener {
    public static final String TAG = MusicFragment.class.getSimpleName();
    private DrawerActivityInterface drawerActivityInterface;

    /**
     * Tab index read back from saved state in onCreate and applied in onCreateView; it stays 0,
     * the artists tab, on first creation.
     */
    private int currentTab = 0;
    /**
     * Read in onCreate; it chooses the tablet tab fragments and decides whether a player is
     * embedded.
     */
    private boolean isTablet;

    // Bundle key of the saved tab index
    private static final String TAB = "TAB";
    @Override
    public void onCreate(Bundle savedInstanceState) {

        if(savedInstanceState != null) {
            currentTab = savedInstanceState.getInt(TAB);
        }

        super.onCreate(savedInstanceState);

        // Read once here, so onCreateView, which runs after onCreate, can rely on it.
        isTablet = getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.music_fragment, container, false);

        setHasOptionsMenu(true);
        FragmentTabHost tabHost = (FragmentTabHost) view.findViewById(R.id.tabhost);
        // setup must come before any addTab; the child fragment manager nests the tab fragments
        // inside this fragment and renders them into R.id.realtabcontent.
        tabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);

        Resources resources = getResources();
        // Both branches add tabs in the same order (artists 0, songs 1, albums 2, playlists 3), so
        // a saved index names the same category on either layout; each tab tag is the fragment's
        // simple class name.
        if(isTablet) {
            tabHost.addTab(tabHost.newTabSpec(ArtistsTabletFragment.class.getSimpleName()).
                    setIndicator(resources.getString(R.string.artists)), ArtistsTabletFragment.class, null);

            tabHost.addTab(tabHost.newTabSpec(SongsFragment.class.getSimpleName()).
                    setIndicator(resources.getString(R.string.songs)), SongsFragment.class, null);

            tabHost.addTab(tabHost.newTabSpec(AlbumsTabletFragment.class.getSimpleName()).
                    setIndicator(resources.getString(R.string.albums)), AlbumsTabletFragment.class, null);

            tabHost.addTab(tabHost.newTabSpec(PlaylistsFragment.class.getSimpleName()).
                    setIndicator(resources.getString(R.string.playlists)), PlaylistsFragment.class, null);
        } else {
            tabHost.addTab(tabHost.newTabSpec(ArtistsFragment.class.getSimpleName()).
                    setIndicator(resources.getString(R.string.artists)), ArtistsFragment.class, null);

            tabHost.addTab(tabHost.newTabSpec(SongsFragment.class.getSimpleName()).
                    setIndicator(resources.getString(R.string.songs)), SongsFragment.class, null);

            tabHost.addTab(tabHost.newTabSpec(AlbumsFragment.class.getSimpleName()).
                    setIndicator(resources.getString(R.string.albums)), AlbumsFragment.class, null);

            tabHost.addTab(tabHost.newTabSpec(PlaylistsFragment.class.getSimpleName()).
                    setIndicator(resources.getString(R.string.playlists)), PlaylistsFragment.class, null);

        }

        getActivity().setTitle(resources.getString(R.string.title_library));

        // Runs after all tabs exist and styles the platform title view (android.R.id.title) of
        // each one: white single-line text, no padding and the themed indicator background.
        for(int tabIndex = 0; tabIndex < tabHost.getTabWidget().getTabCount(); ++tabIndex) {
            View tab = tabHost.getTabWidget().getChildTabViewAt(tabIndex);
            TextView t = (TextView) tab.findViewById(android.R.id.title);
            t.setTextColor(resources.getColor(R.color.white));
            t.setPadding(0, 0, 0, 0);
            t.setSingleLine();
            tab.setBackgroundResource(R.drawable.tab_indicator_theme);
        }

        // Only on recreation; a fresh instance keeps the tab host's default first tab.
        if(savedInstanceState != null)
            tabHost.setCurrentTab(currentTab);

        // replace swaps out whatever fragment already sits in player_container instead of stacking
        // a second player on top of it.
        if(isTablet) {
            PlayerFragment playerFragment = createPlayerFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.player_container, playerFragment).commit();
        }

        return view;
    }

    /**
     * Hook for subclasses; by default the player comes from PlayerFragment.newInstance.
     */
    protected PlayerFragment createPlayerFragment() {
        return PlayerFragment.newInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(TAB, currentTab);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement DrawerActivityInterface.
        drawerActivityInterface = (DrawerActivityInterface) activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The search menu is inflated only while the drawer is closed.
        if(!drawerActivityInterface.isDrawerOpen())
            inflater.inflate(R.menu.search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The play item opens the now-playing screen and reports the event as handled; any other
        // item goes to the superclass.
        if (item.getItemId() == R.id.play) {
            drawerActivityInterface.switchToNowPlayerFragment(true);
        } else {

            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override public void onSongChanged(Song songView) {
    }
}
