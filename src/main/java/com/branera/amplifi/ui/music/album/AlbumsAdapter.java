/*
 * Lists albums from the device's media store in a grid or list of cover tiles, either every album
 * or only those of one artist, and narrows the list by a search string. The constructor runs the
 * first query and installs a query provider that repeats it with a text constraint. The list then
 * asks for views through newView and bindView, which fill two labels and start an artwork load.
 * filter swaps in a new cursor and closes the old one once the swap completes.
 */
package com.branera.amplifi.ui.music.album;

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
import com.branera.amplifi.R;
import com.branera.amplifi.helpers.ImageLoader;
import com.branera.amplifi.music.MusicManager;
import com.branera.amplifi.ui.music.CoverView;
import com.branera.amplifi.ui.music.models.Album;

import roboguice.RoboGuice;

public class AlbumsAdapter extends CursorAdapter
{
    @Inject
    ImageLoader imageLoader;

    private Album[] albums;

    /**
     * An artist of -1 selects all albums; any other value limits both the first query and every
     * later filtered query to that artist. The true flag makes the cursor requery itself when its
     * data changes.
     */
    public AlbumsAdapter(final Activity activity, final int artist)
    {
        super(activity, (artist != -1) ? MusicManager.getAlbumsForArtist(activity, artist, null)
                : MusicManager.getAlbums(activity, null), true);
        this.setFilterQueryProvider(new FilterQueryProvider()
        {
            @Override
            public Cursor runQuery(CharSequence constraint)
            {
                // Runs for each filter request with the search text, for example "live" gives the
                // albums whose query matches "live", and the returned cursor replaces the
                // adapter's current one.
                return (artist != -1) ? MusicManager.getAlbumsForArtist(activity, artist, constraint.toString())
                        : MusicManager.getAlbums(activity, constraint.toString());
            }
        });
        // Fills imageLoader after construction; bindView dereferences it, so the adapter must not
        // be bound to a list before this has run.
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
    public Album getItem(int position)
    {
        // Returns null when there is no cursor or it has no rows, since moveToFirst fails on an
        // empty cursor; otherwise the cursor is moved to the row and only its album_id is read
        // into the Album.
        Album album = null;
        if (this.getCursor() != null && this.getCursor().moveToFirst())
        {
            this.getCursor().moveToPosition(position);
            album = new Album(this.getCursor().getInt(this.getCursor().getColumnIndex("album_id")));
        }
        return album;
    }

    @Override
    public long getItemId(int position)
    {
        // Uses CursorAdapter's lookup, which reads the row id from the cursor, so the ids stay
        // stable across rebinds as hasStableIds reports.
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
        // Builds the tile from the parent's context; bindView expects it to hold the label and
        // sub_label views.
        return new CoverView(viewGroup.getContext());
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        TextView label = (TextView) view.findViewById(R.id.label);
        label.setText(cursor.getString(cursor.getColumnIndex("album")));

        TextView subLabel = (TextView) view.findViewById(R.id.sub_label);
        subLabel.setText(cursor.getString(cursor.getColumnIndex("artist")));

        // A recycled view may still carry the Runnable of an earlier artwork load in its tag;
        // cancelling it keeps an old cover from landing on the new row.
        if (view.getTag() instanceof Runnable) {
            imageLoader.cancel((Runnable) view.getTag());
        }

        final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        final Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri,
                cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));

        imageLoader.load(view, albumArtUri);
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

    @Override
    public boolean isEmpty()
    {
        return this.getCount() == 0;
    }

    public void filter(final String constraint)
    {
        // Kept before filtering starts, because by the time the listener runs the adapter already
        // holds the new cursor.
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

    public Album[] getAlbums()
    {
        return albums;
    }
}
