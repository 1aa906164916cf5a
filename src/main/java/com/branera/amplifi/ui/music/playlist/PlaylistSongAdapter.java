package com.branera.amplifi.ui.music.playlist;

import android.app.Activity;
import android.database.Cursor;
import android.widget.FilterQueryProvider;

import com.branera.amplifi.music.MusicManager;
import com.branera.amplifi.ui.music.song.AbsSongAdapter;

/**
 * Song list for one playlist whose filter re-runs the playlist query with the typed text.
 */
public class PlaylistSongAdapter extends AbsSongAdapter {
    /**
     *
     * @param activity The activity used to query the playlist songs.
     * @param playlistId The playlist whose songs we are rendering.
     */
    public PlaylistSongAdapter(final Activity activity, final int playlistId) {
        super(activity,
            MusicManager.getSongsForPlaylist(activity, playlistId, null),
            true
        );

        setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(final CharSequence constraint) {
                // A null constraint passes null, matching the unfiltered query from the
                // constructor.
                return MusicManager.getSongsForPlaylist(activity, playlistId,
                        constraint != null ? constraint.toString() : null);
            }
        });
    }
}
