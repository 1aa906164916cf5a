/*
 * List adapter that shows the songs of a CategoryView, one row per song, with title, m:ss length,
 * artist and album. A speaker icon marks the row whose song id matches the song in the
 * application's last song-changed event. Rows are recycled, and each keeps a TextViewHolder in its
 * tag so the child views are looked up once. setSongFromCategory replaces the whole list and sets
 * the icon flag; it does not notify the list's observers.
 */
package com.branera.amplifi.ui.music;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branera.amplifi.MainApplication;
import com.branera.amplifi.R;
import com.branera.amplifi.ui.music.interfaces.LastSongChangedInterface;
import com.branera.amplifi.ui.music.models.Song;
import com.branera.amplifi.ui.music.view.CategoryView;

import java.util.LinkedList;
import java.util.List;

public class SongListAdapter extends BaseAdapter {

    /**
     * Holds its own copy of the category's songs, which is cleared and refilled on each
     * setSongFromCategory call.
     */
    private final List<Song> songViews = new LinkedList<>();
    private boolean displaySongIcon;

    @Override public int getCount() {
        return songViews.size();
    }

    @Override public Song getItem(int position) {
        return songViews.get(position);
    }

    @Override public long getItemId(int position) {
        // The id is the position itself, so it names a different song once the list is replaced.
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = createTextView(parent);
        } else {
            view = convertView;
        }

        // Every row built by createTextView carries a holder, so a recycled convertView from this
        // adapter always has one.
        TextViewHolder viewHolder = (TextViewHolder) view.getTag();
        viewHolder.bind(songViews.get(position),displaySongIcon);

        return view;
    }

    private View createTextView(ViewGroup parent) {
        View textView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.song_row, parent, false);
        textView.setTag(new TextViewHolder(textView));
        return textView;
    }

    public void setSongFromCategory(@NonNull CategoryView songFromCategory, boolean displaySongIcon) {
        this.songViews.clear();
        // CategoryView is iterated directly as a sequence of Song.
        for(Song song : songFromCategory)
            this.songViews.add(song);

        this.displaySongIcon = displaySongIcon;
    }

    static class TextViewHolder {

        final TextView title;
        final TextView length;
        final TextView artist;
        final TextView album;
        final ImageView speakerImageView;
        LastSongChangedInterface lastSongChangedInterface;

        TextViewHolder(View view) {
            this.title = (TextView)view.findViewById(R.id.title);
            this.length = (TextView)view.findViewById(R.id.length);
            this.artist = (TextView)view.findViewById(R.id.artist);
            this.album = (TextView)view.findViewById(R.id.album);
            this.speakerImageView = (ImageView)view.findViewById(R.id.speaker_icon);

            // The application object must be MainApplication; the cast throws otherwise.
            lastSongChangedInterface = (MainApplication)speakerImageView.getContext().getApplicationContext();
        }

        public void bind(Song songView, boolean displaySongIcon) {
            title.setText(songView.getTitle());
            int lengthInMiliseconds = songView.getLength();

            // Example: 185000 ms gives 185000 / 60000 = 3 minutes and 185 % 60 = 5 seconds, shown
            // as "3:05"; minutes never roll into hours, so 3600000 ms shows "60:00".
            int minutes = lengthInMiliseconds / 60000;
            int secs = (lengthInMiliseconds / 1000) % 60;
            final String secsFormatted = String.format("%02d",secs);
            String time = minutes + ":" + secsFormatted;
            length.setText(time);
            artist.setText(songView.getArtist());
            album.setText(songView.getAlbum());

            // The icon is visible only when a song-changed event exists, displaySongIcon is true
            // and the ids match; in every other case it is INVISIBLE, which keeps its space in the
            // row layout.
            if(isSongSet() && displaySongIcon) {
                long songId = lastSongChangedInterface.getLastSongChangedEvent().getSong().getId();
                speakerImageView.setVisibility(songView.getId() == songId
                        ? View.VISIBLE : View.INVISIBLE);
            } else {
                speakerImageView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * The last event is null until the first song change has been recorded.
         */
        private boolean isSongSet() {
            return lastSongChangedInterface.getLastSongChangedEvent() != null;
        }
    }
}
