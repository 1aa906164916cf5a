/*
 * Shows the songs of one album, or of every album by one artist, as an expandable list with one
 * group per album that stays open. onCreateView reads the album or artist id from the arguments
 * and queries an album cursor. It then opens one song cursor per album row and hands both to
 * AlbumSongAdapter. Tapping a song builds a playlist from that album's songs, gives it to the
 * injected MusicManager and asks the host activity to switch to the now-playing screen. The
 * fragment hears bus events only between onResume and onPause, and onDestroyView closes the
 * cursors that onCreateView opened.
 */
package com.branera.amplifi.ui.music.song;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.branera.amplifi.MainApplication;
import com.branera.amplifi.R;
import com.branera.amplifi.helpers.MainThreadBus;
import com.branera.amplifi.music.MusicManager;
import com.branera.amplifi.ui.base.AnalyticsRoboFragment;
import com.branera.amplifi.ui.drawer.DrawerActivityInterface;
import com.branera.amplifi.ui.music.MediaLibraryTabletAbstractFragment;
import com.branera.amplifi.ui.music.SongChangedEvent;
import com.branera.amplifi.ui.music.interfaces.OnSongChangedInterface;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class AlbumSongsFragment extends AnalyticsRoboFragment implements OnSongChangedInterface {
    public static final String TAG = AlbumSongsFragment.class.getSimpleName();
    private static final String ALBUM_ID = "ALBUM_ID";
    private static final String ARTIST_ID = "ARTIST_ID";
    private AlbumSongAdapter songsAdapter;
    private Cursor albums;
    private Cursor[] songs;
    ExpandableListView listView;

    @Inject
    MusicManager musicManager;

    private DrawerActivityInterface drawerActivityInterface;

    @Inject
    private MainThreadBus bus;

    /**
     * Puts only ALBUM_ID in the arguments, so onCreateView queries this single album.
     */
    public static AlbumSongsFragment newInstanceWithAlbum(int albumId) {
        Bundle bundle = new Bundle();
        bundle.putInt(ALBUM_ID, albumId);

        AlbumSongsFragment albumSongsFragment = new AlbumSongsFragment();
        albumSongsFragment.setArguments(bundle);
        return albumSongsFragment;
    }

    /**
     * Puts only ARTIST_ID in the arguments, so onCreateView queries every album of this artist.
     */
    public static AlbumSongsFragment newInstanceWithArtist(int artistId) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARTIST_ID, artistId);

        AlbumSongsFragment albumSongsFragment = new AlbumSongsFragment();
        albumSongsFragment.setArguments(bundle);
        return albumSongsFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement DrawerActivityInterface, or this cast throws
        // ClassCastException on attach; the child-click handler uses it to switch screens.
        drawerActivityInterface = (DrawerActivityInterface) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.album_songs, container, false);

        setHasOptionsMenu(true);

        listView = (ExpandableListView) view.findViewById(R.id.elv_db_tones);

        // The back label and icon are wired only on tablets when nested inside a
        // MediaLibraryTabletAbstractFragment, and a click returns that parent to its default
        // fragment.
        if (MainApplication.isTablet() && getParentFragment() instanceof MediaLibraryTabletAbstractFragment) {
            TextView tvBackLabel = (TextView) view.findViewById(R.id.tv_back_label);
            ImageView ivBackIcon = (ImageView) view.findViewById(R.id.iv_back_icon);

            View.OnClickListener backListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MediaLibraryTabletAbstractFragment) getParentFragment()).showDefaultFragment();
                }
            };
            tvBackLabel.setText(((MediaLibraryTabletAbstractFragment) getParentFragment()).getBackLabelText());
            tvBackLabel.setOnClickListener(backListener);
            ivBackIcon.setOnClickListener(backListener);
        }

        // -1 marks an id that is absent from the arguments. When both ids are present, the album
        // id wins: ALBUM_ID=7 with ARTIST_ID=3 queries only album 7.
        int albumsId = -1;
        int artistId = -1;
        if (getArguments() != null) {
            albumsId = getArguments().getInt(ALBUM_ID, -1);
            artistId = getArguments().getInt(ARTIST_ID, -1);
        }

        if (albumsId != -1) {
            albums = MusicManager.getAlbum(getActivity(), albumsId, null);
        } else if (artistId != -1) {
            albums = MusicManager.getAlbumsForArtist(getActivity(), artistId, null);
        }

        // songs[i] holds the song cursor for album row i, so one group position indexes both
        // albums and songs in parallel. Each lookup uses that row's "album_id" column.
        songs = new Cursor[albums.getCount()];
        for (int i = 0; i < albums.getCount(); i++) {
            albums.moveToPosition(i);
            songs[i] = MusicManager.getSongsForAlbum(getActivity(), albums.getInt(albums.getColumnIndex("album_id")));
        }

        // The adapter reads these same cursors, which stay open until onDestroyView closes them.
        songsAdapter = new AlbumSongAdapter(getActivity(), albums, songs);
        listView.setAdapter(songsAdapter);

        // Every group is expanded up front so all songs are visible, and the group-click listener
        // below keeps them from collapsing.
        for (int i = 0; i < albums.getCount(); i++)
            listView.expandGroup(i);

        // groups stay expanded; clicks on group headers are swallowed
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so the default expand/collapse toggle never
                // runs.
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The playlist is every child of the tapped group, in adapter order. Tapping the
                // third song of group 1 sends that group's list with group 1 and child 2 as the
                // start position.
                ArrayList<Long> songList = new ArrayList<Long>();
                for (int i = 0; i < songs[groupPosition].getCount(); i++) {
                    songList.add(songsAdapter.getChild(groupPosition, i));
                }
                // The cached-list flag is cleared before the new playlist is handed over.
                musicManager.setSongsFromCachedList(false);
                musicManager.setCurrentPlayList(songList, groupPosition, childPosition, true);

                drawerActivityInterface.switchToNowPlayerFragment(true);

                return true;
            }
        });


        return view;
    }


    @Override
    public void onPause() {
        // Matches the register call in onResume, so song-change events arrive only while the
        // fragment is resumed.
        bus.unregister(this);
        super.onPause();
    }


    @Override
    public void onDestroyView() {
        // The cursors are opened again in onCreateView when the view is recreated.
        if (songs != null) {
            for (Cursor songCursor : songs) {
                if (songCursor != null) songCursor.close();
            }
        }
        if (albums != null) albums.close();
        super.onDestroyView();
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "MusicLibraryAlbumSongs";
    }


    @Override
    public void onResume() {
        super.onResume();
        bus.register(this);

        // A group position of -1 means nothing is current. Otherwise the list selects and scrolls
        // to the playing song's group and child.
        if (musicManager.getCurrentGroupPosition() != -1) {
            listView.setSelectedChild(musicManager.getCurrentGroupPosition(), musicManager.getCurrentPosition(), true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The title is set here because setHasOptionsMenu(true) in onCreateView makes the system
        // call this method.
        getActivity().setTitle(getResources().getString(R.string.songs));
    }

    @Subscribe
    @Override
    public void onSongChanged(SongChangedEvent event) {
        // Setting the same adapter again rebuilds the rows and resets their expansion state, so
        // every group is expanded again.
        listView.setAdapter(songsAdapter);

        for (int i = 0; i < albums.getCount(); i++)
            listView.expandGroup(i);
    }
}
