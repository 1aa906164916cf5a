/*
 * Keeps the app-wide playback queue and runs queries on the device's MediaStore audio tables. A
 * single injected instance stores the current list of song ids, its position and group position,
 * the id of the song in play, and a flag. Whenever a list is replaced it calls the registered
 * PlaylistChangeListener, which reads the new list and position back through the getters. The
 * static methods build projections, LIKE filters and grouping or sort clauses, and return provider
 * cursors that the caller must close. getSongById and getGenre instead read one row and close
 * their own cursors.
 */
package com.branera.amplifi.music;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.google.inject.Singleton;
import com.branera.amplifi.ui.music.models.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Guice binds this as a singleton, so every injection point shares the same queue state.
 */
@Singleton
public class MusicManager {

    private static final String TAG = MusicManager.class.getSimpleName();

    /**
     * Song ids in queue order; MusicPlayerService reads this list back when notified and indexes
     * it by position.
     */
    private List<Long> currentPlayList = new ArrayList<Long>();
    /**
     * Parallel list of Song objects; replacing it also notifies the listener, but the player
     * service reloads from the id list and currentPosition.
     */
    private List<Song> songCurrentPlayList = new ArrayList<Song>();

    /**
     * Stays -1 until setCurrentPlayList supplies a group position.
     */
    private int currentGroupPosition = -1;
    private int currentPosition;
    /**
     * Written by the player service each time it loads a song, so holders of this manager can find
     * the song loaded last.
     */
    private long currentPlayedSongDbId;
    
    /**
     * Stored and logged here; nothing in this class acts on it.
     */
    boolean songFromCachedList;
    
    /**
     * At most one listener is held; setting a new one replaces the old, and null stops
     * notifications.
     */
    private PlaylistChangeListener playlistChangeListener;

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getCurrentGroupPosition() {
        return currentGroupPosition;
    }
    
    public boolean isSongFromCachedList() {
    	Log.d(TAG, "Is song form list : " + songFromCachedList);
    	return songFromCachedList;
    }    
    
    public void setSongsFromCachedList(boolean songFromCachedList) {
    	Log.d(TAG, "Set song form list as : " + songFromCachedList);
    	this.songFromCachedList = songFromCachedList;
    }

    /**
     * Returns the field itself rather than a copy, so changes the caller makes are seen by the
     * player service.
     */
    public List<Long> getCurrentPlayList() {
    	Log.d(TAG, "Getting current list");
        return currentPlayList;
    }

    public List<Song> getSongCurrentPlayList() {
    	Log.d(TAG, "Getting song current list");
        return songCurrentPlayList;
    }

    /**
     * Fields are assigned before the callback because the listener reads getCurrentPlayList and
     * getCurrentPosition back inside onPlaylistChanged. startPlaying is passed through unchanged,
     * and the list is kept by reference.
     */
    public void setCurrentPlayList(List<Long> playList, int groupPosition, int position, boolean startPlaying) {
        this.currentPlayList = playList;
        currentPosition = position;
        currentGroupPosition = groupPosition;
        if (playlistChangeListener != null) {
        	playlistChangeListener.onPlaylistChanged(startPlaying);
        }
    }

    /**
     * currentPosition is left as it was, so a listener that reloads state sees the same id list
     * and position as before.
     */
    public void setSongCurrentPlayList(List<Song> songList, boolean startPlaying) {
    	this.songCurrentPlayList = songList;
    	
    	if (playlistChangeListener != null) {
    		playlistChangeListener.onPlaylistChanged(startPlaying);
    	}
    }
    
    public void setPlaylistChangeListener(PlaylistChangeListener playlistChangeListener) {
        this.playlistChangeListener = playlistChangeListener;
    }

    /**
     * Implemented by MusicPlayerService, which reloads the queue and starts playback only when
     * startPlaying is true and the reload loaded a song.
     */
    public interface PlaylistChangeListener {
        public void onPlaylistChanged(boolean startPlaying);
    }
    
    public long getCurrentPlayedSongDbId() {
        return currentPlayedSongDbId;
    }
    
    public void setCurrentPlayedSongDbId(long currentPlayedSongDbId) {
        this.currentPlayedSongDbId = currentPlayedSongDbId;
    }

    /**
     * Passes the caller's SQL inside the only projection entry, wrapped as "* from (sql);", and
     * runs it against the external audio URI with no selection, arguments or sort order.
     */
    public static Cursor rawQuery(Activity activity, String sql) {
        return activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {
                    "* from (" + sql + ");"

                }, null, null, null);
    }

    /**
     * Returns every external audio row, or only rows whose title, album or artist contains search,
     * sorted by title ignoring case; a null search applies no filter.
     */
    public static Cursor getSongs(Activity activity, String search) {
        String[] columns = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION, 
                MediaStore.Audio.Media.COMPOSER
        };

        String selection = null;
        String[] selectionArgs = null;
        if (search != null) {
            // All three placeholders are bound to the same pattern, so for search "lo" each column
            // is tested with LIKE '%lo%'; a % or _ inside search also acts as a LIKE wildcard.
            selection = MediaStore.Audio.Media.TITLE + " like ? or "
                    + MediaStore.Audio.Media.ALBUM + " like ? or "
                    + MediaStore.Audio.Media.ARTIST + " like ?";
            String pattern = "%" + search + "%";
            selectionArgs = new String[] { pattern, pattern, pattern };
        }

        return activity.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, 
                selection,
                selectionArgs,
                MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC");
    }

    /**
     * Looks up one audio row by id and builds a Song from it, or returns null when no row matches
     * or the query gives no cursor.
     */
    public static Song getSongById(Context context, long id) {
        String[] columns = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DATA, 
                MediaStore.Audio.Media.DURATION, 
                MediaStore.Audio.Media.COMPOSER
        };

        // id is a long, so concatenating it adds only digits and possibly a minus sign to the
        // clause.
        String selection = MediaStore.Audio.Media._ID + " = " + id;

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                selection,
                null,
                null);
        Song song = null;
        if (cursor != null && cursor.moveToFirst()) {
            // Constructor order is id, title, artist, album, duration, file path, genre, composer;
            // the genre needs a second provider query for each song.
            song = new Song(
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                    cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)),
                    getGenre(context, cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID))),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.COMPOSER))
                    );
        }

        // Closed on both paths, including when no row matched.
        if (cursor != null) {
            cursor.close();
        }
        
        return song;
    }

    /**
     * Returns the songs of one album ordered by track number.
     */
    public static Cursor getSongsForAlbum(Activity activity, int albuid) {
        String[] columns = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION, 
                MediaStore.Audio.Media.COMPOSER
        };

        // The closing parenthesis ends the provider's WHERE clause so that ORDER BY can be appended
        return activity.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Audio.Media.ALBUM_ID + "=" + albuid + ") ORDER BY "
                        + MediaStore.Audio.Media.TRACK + " ASC;", null, null);
    }

    /**
     * Queries the members table of one playlist, so two id columns come back: the member row _ID
     * and AUDIO_ID, the song's own id. Rows follow the playlist's play order and are optionally
     * filtered by title, album or artist.
     */
    public static Cursor getSongsForPlaylist(Activity activity, int playid, String search) {
        String[] columns = new String[] {
                MediaStore.Audio.Playlists.Members.AUDIO_ID,
                MediaStore.Audio.Playlists.Members._ID,
                MediaStore.Audio.Playlists.Members.ARTIST,
                MediaStore.Audio.Playlists.Members.TITLE,
                MediaStore.Audio.Playlists.Members.ALBUM,
                MediaStore.Audio.Playlists.Members.ALBUM_ID,
                MediaStore.Audio.Playlists.Members.DATA,
                MediaStore.Audio.Playlists.Members.DURATION,
                MediaStore.Audio.Media.COMPOSER
        };

        String selection = null;
        String[] selectionArgs = null;
        if (search != null) {
            selection = MediaStore.Audio.Playlists.Members.TITLE
                    + " like ? or "
                    + MediaStore.Audio.Playlists.Members.ALBUM
                    + " like ? or artist like ?";
            String pattern = "%" + search + "%";
            selectionArgs = new String[] { pattern, pattern, pattern };
        }

        return activity.getContentResolver().query(MediaStore.Audio.Playlists.Members
                .getContentUri("external", playid), columns, selection, selectionArgs,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER + " ASC");
    }

    /**
     * Returns one summary row per artist and album pair within the album albuid, with count(title)
     * aliased as songs.
     */
    public static Cursor getAlbum(Activity activity, int albuid, String search) {
        String[] albumColumns = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.YEAR,
                "count(" + MediaStore.Audio.Media.TITLE + ") as songs"
        };

        // Starts empty so the album clause can follow directly; with a search it becomes "(album
        // like ? or artist like ?) and ", whose parentheses keep the OR from binding across the
        // AND.
        String selection = "";
        String[] selectionArgs = null;
        if (search != null) {
            selection = "(" + MediaStore.Audio.Media.ALBUM + " like ? or "
                    + MediaStore.Audio.Media.ARTIST + " like ?) and ";
            String pattern = "%" + search + "%";
            selectionArgs = new String[] { pattern, pattern };
        }

        // The ")" closes the provider-wrapped WHERE as in getSongsForAlbum, so GROUP BY artist,
        // album collapses the album's tracks into one row whose songs column counts them.
        selection += MediaStore.Audio.Media.ALBUM_ID + "=" + albuid + ") GROUP BY "
                + MediaStore.Audio.Media.ARTIST + "," + MediaStore.Audio.Media.ALBUM
                + " ORDER BY " +
                MediaStore.Audio.Media.ALBUM
                + " ASC;";

        return activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                albumColumns,
                selection, selectionArgs, null);
    }

    /**
     * Uses the same columns as getAlbum but selects by the song's own _ID instead of by album,
     * with no GROUP BY or ORDER BY appended.
     */
    public static Cursor getAlbumForSong(Activity activity, long songid, String search) {
        String[] albumColumns = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.YEAR,
                "count(" + MediaStore.Audio.Media.TITLE + ") as songs"
        };

        String selection = "";
        String[] selectionArgs = null;
        if (search != null) {
            selection = "(" + MediaStore.Audio.Media.ALBUM + " like ? or "
                    + MediaStore.Audio.Media.ARTIST + " like ?) and ";
            String pattern = "%" + search + "%";
            selectionArgs = new String[] { pattern, pattern };
        }

        // With no search the whole selection is just "_id=" followed by songid.
        selection += MediaStore.Audio.Media._ID + "=" + songid;

        return activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                albumColumns,
                selection, selectionArgs, null);
    }

    /**
     * Lists every artist and album group, each row carrying its song count, ordered by album name.
     */
    public static Cursor getAlbums(Activity activity, String search) {
        String[] albumColumns = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.YEAR,
                "count(" + MediaStore.Audio.Media.TITLE + ") as songs"
        };

        String selection = null;
        String[] selectionArgs = null;
        if (search != null) {
            selection = MediaStore.Audio.Media.ALBUM + " like ? or "
                    + MediaStore.Audio.Media.ARTIST + " like ?";
            String pattern = "%" + search + "%";
            selectionArgs = new String[] { pattern, pattern };
        } else {
            // "1=1" gives the clause a true condition to close with ")" when there is no search.
            selection = "1=1";
        }
        // For example, with a search the full selection reads "album like ? or artist like ?)
        // GROUP BY artist,album ORDER BY album ASC;".
        selection += ") GROUP BY " + MediaStore.Audio.Media.ARTIST + "," + MediaStore.Audio.Media.ALBUM
                + " ORDER BY "
                + MediaStore.Audio.Media.ALBUM + " ASC;";

        return activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, albumColumns,
                selection, selectionArgs, null);
    }

    /**
     * Returns one row per artist name, with count(distinct album) as albums and count(title) as
     * songs, ordered by artist.
     */
    public static Cursor getArtists(Activity activity, String search) {
        String[] artistColumns = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.ALBUM_ID,
                "count(distinct " + MediaStore.Audio.Media.ALBUM + ") as albums",
                "count(" + MediaStore.Audio.Media.TITLE + ") as songs"
        };

        String selection = null;
        String[] selectionArgs = null;
        if (search != null) {
            // Only the artist column is filtered, so a single pattern argument is bound.
            selection = MediaStore.Audio.Media.ARTIST + " like ?";
            selectionArgs = new String[] { "%" + search + "%" };
        } else {
            selection = "1=1";
        }
        selection += ") GROUP BY " + MediaStore.Audio.Media.ARTIST
                + " ORDER BY " + MediaStore.Audio.Media.ARTIST + " ASC;";

        return activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, artistColumns,
                selection, selectionArgs, null);
    }

    /**
     * Returns the albums of one artist, grouped as in getAlbums but selected by ARTIST_ID.
     */
    public static Cursor getAlbumsForArtist(Activity activity, int artistid, String search) {
        String[] albumColumns = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.YEAR,
                "count(" + MediaStore.Audio.Media.TITLE + ") as songs"
        };

        String selection = "";
        String[] selectionArgs = null;
        if (search != null) {
            selection = "(" + MediaStore.Audio.Media.ALBUM + " like ? or "
                    + MediaStore.Audio.Media.ARTIST + " like ?) and ";
            String pattern = "%" + search + "%";
            selectionArgs = new String[] { pattern, pattern };
        }

        selection += MediaStore.Audio.Media.ARTIST_ID + "=" + artistid + ") GROUP BY "
                + MediaStore.Audio.Media.ARTIST + "," + MediaStore.Audio.Media.ALBUM
                + " ORDER BY " +
                MediaStore.Audio.Media.ALBUM
                + " ASC;";

        return activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, albumColumns, selection,
                selectionArgs, null);
    }

    /**
     * Returns playlist ids and names, optionally filtered by a name substring, in the provider's
     * default order.
     */
    public static Cursor getPlaylists(Activity activity, String search) {
        String[] columns = new String[] {
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME
        };
        String selection = null;
        String[] selectionArgs = null;
        if (search != null) {
            selection = MediaStore.Audio.Playlists.NAME + " like ?";
            selectionArgs = new String[] { "%" + search + "%" };
        }

        return activity.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                columns, selection, selectionArgs, null);
    }
    
    /**
     * Reads the genres of one audio id through that track's genres URI and returns the first name
     * found, or null when the track has none or the query gives no cursor.
     */
    public static String getGenre(Context context, long id) {
        
        String genre = null;
        final Uri uri = Uri.parse("content://media/external/audio/media/"
                + id + "/genres");
        final Cursor genreCursor = context.getContentResolver().query(uri,
                new String[] {
                    MediaStore.Audio.Genres.NAME
                }, null, null, null);
        if (genreCursor != null && genreCursor.moveToFirst()) {
            genre = genreCursor.getString(genreCursor
                    .getColumnIndex(MediaStore.Audio.Genres.NAME));
        }
        if (genreCursor != null) {
            genreCursor.close();
        }
        return genre;
    }
}
