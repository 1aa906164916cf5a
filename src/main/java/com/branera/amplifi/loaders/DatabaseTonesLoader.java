/*
 * Queries tones through TonesContentProvider on a background thread, filtered by favourites, a
 * text constraint and a user name. It returns the resulting Cursor to the CursorLoader machinery.
 */
package com.branera.amplifi.loaders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.branera.amplifi.device.data.TonesContentProvider;

public class DatabaseTonesLoader extends CursorLoader {
    public static final int ID = 8;

    private final boolean favorites;
    private final String constraint;
    private final String userName;

    public DatabaseTonesLoader(Context context, boolean favorites, String constraint, String userName) {
        super(context);
        this.favorites = favorites;
        this.constraint = constraint;
        this.userName = userName;
    }

    @Override
    public Cursor loadInBackground() {
        // Replaces the CursorLoader's own uri/projection query, so those settings are never used
        // here.
        return TonesContentProvider.getTones(getContext(), favorites, constraint, userName);
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Stops any pending load after the base class has released its cursor.
        onStopLoading();
    }
}
