/*
 * Supplies the full song list from MusicManager.getSongs and, when filtered, runs that query again
 * with the filter text as its constraint, so each filter change produces a fresh cursor.
 */
package com.branera.amplifi.ui.music.song;

import android.app.Activity;
import android.database.Cursor;
import android.widget.FilterQueryProvider;

import com.branera.amplifi.music.MusicManager;

public class SongAdapter extends AbsSongAdapter {

    public SongAdapter(final Activity activity) {
        super(activity, MusicManager.getSongs(activity, null), true);

        setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                return MusicManager.getSongs(activity, constraint.toString());
            }
        });
    }
}
