/*
 * Shows all artists and routes a tap on one either to its songs, inside the tablet artists screen,
 * or to an AlbumsFragment limited to that artist. onCreate builds the adapter, onCreateView
 * inflates the list and sets click handling, and onViewCreated attaches the adapter, which relies
 * on the list field set just before. The search field feeds its text into the adapter's filter,
 * and onDestroy closes the cursor the adapter holds last.
 */
package com.branera.amplifi.ui.music.artist;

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
import com.branera.amplifi.ui.music.ArtistsTabletFragment;
import com.branera.amplifi.ui.music.album.AlbumsFragment;

public class ArtistsFragment extends AnalyticsRoboFragment
{
    private AbsListView artistsList;
    private ArtistsAdapter artistsAdapter;

    private DrawerActivityInterface drawerActivityInterface;

    public static ArtistsFragment newInstance()
    {
        return new ArtistsFragment();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Kept for phone navigation; the cast fails if the hosting activity does not implement
        // DrawerActivityInterface.
        this.drawerActivityInterface = (DrawerActivityInterface) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Built once per fragment, so the query and filter survive a rebuilt view.
        this.artistsAdapter = new ArtistsAdapter(this.getActivity());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Earlier cursors have already been closed by ArtistsAdapter.filter; only the current one
        // remains open here.
        if (this.artistsAdapter != null && this.artistsAdapter.getCursor() != null)
        {
            this.artistsAdapter.getCursor().close();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        this.artistsList.setAdapter(this.artistsAdapter);
    }

    @Override
    protected String getAnalyticsScreenName()
    {
        // Screen label handed to the analytics base fragment.
        return "MusicLibraryArtists";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View contentsView = View.inflate(this.getActivity(), R.layout.artists, null);
        // Without this the fragment gets no onCreateOptionsMenu call and the search field is never
        // wired.
        this.setHasOptionsMenu(true);

        this.artistsList = (AbsListView) contentsView.findViewById(R.id.artists_list);
        this.artistsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Fragment parentFragment = getParentFragment();
                // In the tablet artists screen the artist's songs open in the same screen;
                // elsewhere an albums list for that artist is pushed through the drawer activity.
                if (parentFragment instanceof ArtistsTabletFragment)
                {
                    ((ArtistsTabletFragment) ArtistsFragment.this.getParentFragment()).openAlbumSongsFragmentForArtist(ArtistsFragment.this.artistsAdapter.getItem(position).getId());
                }
                else
                {
                    // The artist id goes into the new fragment's arguments, where AlbumsFragment
                    // reads it to limit its albums.
                    Fragment fragment = AlbumsFragment.newInstance(ArtistsFragment.this.artistsAdapter.getItem(position).getId());
                    drawerActivityInterface.changeFragment(fragment, true);
                }
            }
        });

        return contentsView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem item = menu.findItem(R.id.search);
        if (item != null)
        {
            SearchView searchView = (SearchView) item.getActionView();
            // Resets the box without submitting, so no filter runs just from building the menu.
            searchView.setQuery("", false);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextSubmit(String query)
                {
                    ArtistsFragment.this.artistsAdapter.filter(query);
                    // Returning false lets the SearchView carry on with its default submit
                    // handling.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText)
                {
                    ArtistsFragment.this.artistsAdapter.filter(newText);
                    // Each keystroke runs a new filter, and the list shows the cursor from the
                    // last filter to finish.
                    return true;
                }
            });
        }
        else
        {
            // Without a search item the fragment only sets the activity title to the artists
            // string.
            this.getActivity().setTitle(getResources().getString(R.string.artists));
        }
    }
}
