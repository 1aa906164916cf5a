/*
 * Shows a user's albums, all of them or those of one artist passed as an argument, and routes a
 * tap on an album to its song list. onCreate builds the adapter once per fragment, onCreateView
 * inflates the list and sets its click handling, and onViewCreated then joins the two, so the list
 * field must be set before the adapter is attached. The search field in the options menu feeds
 * each query into the adapter's filter, and onDestroy closes the cursor the adapter holds last.
 * Where the album list leads depends on which tablet fragment, if any, contains this one.
 */
package com.branera.amplifi.ui.music.album;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.SearchView;

import com.branera.amplifi.R;
import com.branera.amplifi.ui.base.AnalyticsRoboFragment;
import com.branera.amplifi.ui.drawer.DrawerActivityInterface;
import com.branera.amplifi.ui.music.AlbumsTabletFragment;
import com.branera.amplifi.ui.music.ArtistsTabletFragment;
import com.branera.amplifi.ui.music.song.AlbumSongsFragment;

public class AlbumsFragment extends AnalyticsRoboFragment
{
    private static final String ARTIST_ID = "ARTIST_ID";

    private AbsListView albumsListView;
    private AlbumsAdapter albumsAdapter;
    private int artistId;

    private DrawerActivityInterface drawerActivityInterface;

    /**
     * Stores the artist id in the arguments so it is read again in onCreate, including after the
     * fragment is recreated.
     */
    public static AlbumsFragment newInstance(int artistId)
    {
        Bundle bundle = new Bundle();
        bundle.putInt(ARTIST_ID, artistId);

        AlbumsFragment albumsFragment = new AlbumsFragment();
        albumsFragment.setArguments(bundle);
        return albumsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Defaults to -1, which the adapter treats as all albums, both when there are no arguments
        // and when the key is absent.
        this.artistId = -1;

        if (this.getArguments() != null)
        {
            this.artistId = this.getArguments().getInt(ARTIST_ID, -1);
        }

        // Created here rather than in onCreateView, so the cursor and any active filter live as
        // long as the fragment, not its view.
        this.albumsAdapter = new AlbumsAdapter(this.getActivity(), this.artistId);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // The cast fails with a ClassCastException if the hosting activity does not implement
        // DrawerActivityInterface, which the phone path of a tap needs.
        this.drawerActivityInterface = (DrawerActivityInterface) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        this.albumsListView.setAdapter(this.albumsAdapter);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Closes only the adapter's current cursor; earlier ones are closed by
        // AlbumsAdapter.filter as each filter completes.
        if (this.albumsAdapter != null && this.albumsAdapter.getCursor() != null)
        {
            this.albumsAdapter.getCursor().close();
        }
    }

    @Override
    protected String getAnalyticsScreenName()
    {
        // Screen label that the analytics base fragment reports for this view.
        return "MusicLibraryAlbums";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = View.inflate(this.getActivity(), R.layout.albums, null);
        // Needed for onCreateOptionsMenu to be called, which wires up the search field.
        this.setHasOptionsMenu(true);

        this.albumsListView = (AbsListView) view.findViewById(R.id.lv_db_tones);
        this.albumsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The row's album id, read through getItem from the adapter's cursor at the tapped
                // position.
                int albumId = AlbumsFragment.this.albumsAdapter.getItem(position).getId();

                Fragment parentFragment = getParentFragment();
                // Inside the albums tablet screen the album's songs open beside the list; inside
                // the artists tablet screen this fragment's artist id is passed instead of the
                // album id; anywhere else the songs fragment replaces this one through the drawer
                // activity.
                if (parentFragment instanceof AlbumsTabletFragment)
                {
                    ((AlbumsTabletFragment) parentFragment).openAlbumSongsFragmentForAlbum(albumId);
                }
                else if (parentFragment instanceof ArtistsTabletFragment)
                {
                    ((ArtistsTabletFragment) parentFragment).openAlbumSongsFragmentForArtist(AlbumsFragment.this.artistId);
                }
                else
                {
                    Fragment fragment = AlbumSongsFragment.newInstanceWithAlbum(albumId);
                    drawerActivityInterface.changeFragment(fragment, true);
                }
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
            // Clears any earlier text without submitting it, so the search box starts empty each
            // time the menu is built.
            searchView.setQuery("", false);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextSubmit(String query)
                {
                    AlbumsFragment.this.albumsAdapter.filter(query);
                    // Returning false leaves the SearchView to run its own submit handling after
                    // the list has been filtered.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText)
                {
                    AlbumsFragment.this.albumsAdapter.filter(newText);
                    // Refilters on every keystroke, so typing "ab" runs one filter for "a" and one
                    // for "ab".
                    return true;
                }
            });
        }
        else
        {
            // With no search item in the menu the fragment only sets the activity title to the
            // albums string.
            this.getActivity().setTitle(getResources().getString(R.string.albums));
        }
    }
}
