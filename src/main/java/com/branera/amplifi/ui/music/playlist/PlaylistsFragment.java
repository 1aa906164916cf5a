/*
 * Lists the device's media-store playlists in a cursor-backed list and, when one is tapped, asks
 * the hosting drawer activity to show a fragment with that playlist's songs. The list fragment
 * builds its adapter in onCreate, finds the list view in onCreateView and attaches the adapter in
 * onViewCreated, so these steps depend on the fragment lifecycle order. Text typed in the search
 * action view runs the playlist query again with that text, and the cursor it replaces is closed
 * once filtering completes. The songs fragment gets the playlist id and name from its arguments
 * bundle and, while resumed, refreshes its list on each song-change event from the bus.
 */
package com.branera.amplifi.ui.music.playlist;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.branera.amplifi.R;
import com.branera.amplifi.helpers.MainThreadBus;
import com.branera.amplifi.music.MusicManager;
import com.branera.amplifi.ui.base.AnalyticsRoboFragment;
import com.branera.amplifi.ui.drawer.DrawerActivityInterface;
import com.branera.amplifi.ui.music.SongChangedEvent;
import com.branera.amplifi.ui.music.artist.ArtistRowPhone;
import com.branera.amplifi.ui.music.interfaces.OnSongChangedInterface;
import com.branera.amplifi.ui.music.song.AbsSongAdapter;
import com.branera.amplifi.ui.music.song.AbsSongsFragment;
import com.squareup.otto.Subscribe;

/**
 * Playlists tab of the music library. Choosing a playlist opens its songs.
 */
public class PlaylistsFragment extends AnalyticsRoboFragment
{
    private AbsListView playlistsListView;
    private PlaylistsAdapter playlistsAdapter;

    private DrawerActivityInterface drawerActivityInterface;

    public PlaylistsFragment()
    {
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // A host activity that does not implement DrawerActivityInterface fails here with a
        // ClassCastException, before any view is built.
        this.drawerActivityInterface = (DrawerActivityInterface) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The adapter constructor runs the first playlist query with no filter, so the list has
        // data before any view exists.
        this.playlistsAdapter = new PlaylistsAdapter(this.getActivity());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Only the cursor the adapter holds at destroy time is closed here; cursors replaced by
        // filtering are closed in filter's listener.
        if (this.playlistsAdapter != null && this.playlistsAdapter.getCursor() != null)
        {
            this.playlistsAdapter.getCursor().close();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // playlistsListView is assigned in onCreateView, which runs before this.
        this.playlistsListView.setAdapter(this.playlistsAdapter);
    }

    @Override
    protected String getAnalyticsScreenName()
    {
        return "MusicLibraryPlaylists";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reuses the songs layout, and its list view is looked up by the lv_db_tones id below.
        View view = View.inflate(this.getActivity(), R.layout.songs, null);
        // Without this, onCreateOptionsMenu is not called for this fragment and the search box is
        // never wired.
        this.setHasOptionsMenu(true);

        this.playlistsListView = (AbsListView) view.findViewById(R.id.lv_db_tones);
        this.playlistsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The adapter's row id is the playlist's _ID column.
                Cursor cursor = (Cursor) PlaylistsFragment.this.playlistsAdapter.getItem(position);
                // getItem moves the adapter's cursor to the tapped row, so the name column is read
                // from that playlist.
                String playlistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));

                // The long row id is narrowed to int for the bundle: a row id of 42 arrives in
                // PlaylistSongsFragment as PLAYLIST_ID 42.
                Fragment fragment = PlaylistSongsFragment.newInstance((int) id, playlistName);
                drawerActivityInterface.changeFragment(fragment, true);
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem item = menu.findItem(R.id.search);
        if (item != null)
        {
            SearchView searchView = (SearchView) item.getActionView();
            // The query is cleared before the listener is attached, so clearing it does not
            // trigger a filter.
            searchView.setQuery("", false);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextSubmit(String query)
                {
                    PlaylistsFragment.this.playlistsAdapter.filter(query);
                    // Returning false leaves the submit to the SearchView's default handling; the
                    // change handler returns true because it has handled the text itself.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText)
                {
                    PlaylistsFragment.this.playlistsAdapter.filter(newText);
                    return true;
                }
            });
        }
        else
        {
            // When the menu has no search item, the screen title shows the playlists label
            // instead.
            this.getActivity().setTitle(getResources().getString(R.string.playlists));
        }
    }

    /**
     * Cursor-backed playlist rows, drawn like the phone artist rows. Filtering runs a new
     * MusicManager query with the typed text.
     */
    private static class PlaylistsAdapter extends CursorAdapter
    {
        PlaylistsAdapter(final Activity activity)
        {
            // The third argument turns on auto-requery in CursorAdapter, so the list follows
            // changes to the playlist data.
            super(activity, MusicManager.getPlaylists(activity, null), true);
            this.setFilterQueryProvider(new FilterQueryProvider()
            {
                @Override
                public Cursor runQuery(CharSequence constraint)
                {
                    // CursorAdapter's filter calls this off the main thread, and the cursor it
                    // returns replaces the adapter's current cursor.
                    return MusicManager.getPlaylists(activity, constraint.toString());
                }
            });
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup)
        {
            // Each new row is an ArtistRowPhone; bindView then fills its label and sub_label views
            // by id.
            return new ArtistRowPhone(viewGroup.getContext());
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            TextView label = (TextView) view.findViewById(R.id.label);
            // The null checks let a row without these ids skip a line instead of failing.
            if (label != null)
                label.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME)));

            // A playlist has no second line.
            TextView subLabel = (TextView) view.findViewById(R.id.sub_label);
            if (subLabel != null)
                subLabel.setText(null);
        }

        void filter(final String constraint)
        {
            // The old cursor is captured before filtering starts because the adapter swaps in the
            // new cursor when the results arrive; the old one is closed only after that, in the
            // listener.
            final Cursor prevCursor = this.getCursor();
            this.getFilter().filter(constraint, new Filter.FilterListener()
            {
                @Override
                public void onFilterComplete(int count)
                {
                    if (prevCursor != null) {
                        prevCursor.close();
                    }
                }
            });
        }
    }

    /**
     * The songs of one playlist, in play order. Tapping a song plays the whole playlist from it.
     */
    public static class PlaylistSongsFragment extends AbsSongsFragment implements OnSongChangedInterface
    {
        /**
         * newInstance writes both keys, and initializeSongsAdapter and getTitle read them back.
         */
        private static final String ARGS_PLAYLIST_ID = "PLAYLIST_ID";
        private static final String ARGS_PLAYLIST_NAME = "PLAYLIST_NAME";

        @Inject
        private MainThreadBus bus;

        public PlaylistSongsFragment()
        {
        }

        public static PlaylistSongsFragment newInstance(int playlistId, String playlistName)
        {
            Bundle bundle = new Bundle();
            bundle.putInt(ARGS_PLAYLIST_ID, playlistId);
            bundle.putString(ARGS_PLAYLIST_NAME, playlistName);

            PlaylistSongsFragment playlistSongsFragment = new PlaylistSongsFragment();
            playlistSongsFragment.setArguments(bundle);
            return playlistSongsFragment;
        }

        @Override
        public AbsSongAdapter initializeSongsAdapter()
        {
            // Needs the arguments set by newInstance; the playlist id picks which playlist's songs
            // the adapter loads.
            return new PlaylistSongAdapter(getActivity(), getArguments().getInt(ARGS_PLAYLIST_ID));
        }

        /**
         * The screen is titled with the playlist's name.
         */
        @Override
        public String getTitle()
        {
            // Returns the name captured from the tapped row, not a fresh lookup, so a rename made
            // later does not show here.
            return getArguments().getString(ARGS_PLAYLIST_NAME);
        }

        @Override
        protected String getAnalyticsScreenName()
        {
            return "MusicLibraryPlaylistSongs";
        }

        @Override
        public void onResume()
        {
            super.onResume();
            // Paired with the unregister in onPause, so each resume adds one registration and each
            // pause removes it.
            bus.register(this);
        }

        @Override
        public void onPause()
        {
            // Song changes arrive only while the fragment is resumed.
            bus.unregister(this);
            super.onPause();
        }

        @Subscribe
        @Override
        public void onSongChanged(SongChangedEvent event)
        {
            // Otto calls this for each SongChangedEvent posted while the fragment is registered;
            // the event's song is passed to the base class unchanged.
            refreshListView(event.getSong());
        }
    }
}
