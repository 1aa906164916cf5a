/*
 * Lists every artist in the media store with its album and song counts, and narrows the list by a
 * search string. Rows are cover tiles on tablets and ArtistRowPhone rows on phones, so bindView
 * checks for each child view before filling it. The constructor runs the first query and installs
 * a provider that repeats it with the search text. filter swaps in the filtered cursor and closes
 * the one held before.
 */
package com.branera.amplifi.ui.music.artist;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import com.google.inject.Inject;
import com.branera.amplifi.MainApplication;
import com.branera.amplifi.R;
import com.branera.amplifi.helpers.ImageLoader;
import com.branera.amplifi.music.MusicManager;
import com.branera.amplifi.ui.music.CoverView;
import com.branera.amplifi.ui.music.models.Artist;

import roboguice.RoboGuice;

public class ArtistsAdapter extends CursorAdapter
{
    @Inject
    ImageLoader imageLoader;

    public ArtistsAdapter(final Activity activity)
    {
        // The true flag makes the cursor requery itself when the media data changes.
        super(activity, MusicManager.getArtists(activity, null), true);
        this.setFilterQueryProvider(new FilterQueryProvider()
        {
            @Override
            public Cursor runQuery(CharSequence constraint)
            {
                // Called with the search text on each filter request, for example "bea", and the
                // returned cursor replaces the current one.
                return MusicManager.getArtists(activity, constraint.toString());
            }
        });
        // Fills imageLoader, which bindView uses for tablet tiles; this has to happen before the
        // adapter backs a list.
        RoboGuice.injectMembers(activity, this);
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }

    @Override
    public boolean isEnabled(int i)
    {
        return true;
    }

    @Override
    public Artist getItem(int position)
    {
        Artist artist = null;
        // Returns null if there is no cursor or it is empty; otherwise the Artist is built from
        // the row's artist_id and artist name.
        if (this.getCursor() != null && this.getCursor().moveToFirst())
        {
            this.getCursor().moveToPosition(position);
            artist = new Artist(this.getCursor().getInt(this.getCursor().getColumnIndex("artist_id")),
                    this.getCursor().getString(this.getCursor().getColumnIndex(MediaStore.Audio.Media.ARTIST)));
        }
        return artist;
    }

    @Override
    public long getItemId(int position)
    {
        return super.getItemId(position);
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup)
    {
        // The view type follows the device: tablets get a cover tile with a picture, phones a text
        // row.
        return MainApplication.isTablet() ? new CoverView(viewGroup.getContext()) : new ArtistRowPhone(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        TextView label = (TextView) view.findViewById(R.id.label);
        // Each label is filled only if the row layout has it, since the tablet tile and the phone
        // row need not share the same children.
        if (label != null)
            label.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));

        TextView subLabel = (TextView) view.findViewById(R.id.sub_label);
        // Joins the two count columns into one line, so albums "3" and songs "27" show as "3
        // album(s), 27 song(s)".
        if (subLabel != null)
            subLabel.setText(cursor.getString(cursor.getColumnIndex("albums")) +
                    " album(s), " +
                    cursor.getString(cursor.getColumnIndex("songs")) +
                    " song(s)");

        // Only row layouts with a picture view get album artwork
        if (view.findViewById(R.id.picture) != null)
        {
            // A view reused from another row may carry that row's pending artwork load as a
            // Runnable tag; cancelling it stops the old image from arriving later.
            if (view.getTag() instanceof Runnable) {
                imageLoader.cancel((Runnable) view.getTag());
            }

            final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            final Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri,
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));

            imageLoader.load(view, albumArtUri);
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        return 1;
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    public void filter(final String constraint)
    {
        // Held so the listener can close it after the adapter has moved on to the filtered cursor.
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
