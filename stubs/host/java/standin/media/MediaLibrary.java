/*
 * Stand-in for Android's media library (the MediaStore provider, authority "media"), which
 * Robolectric has only as a generic file table: a content://media provider over SQLite with the
 * MediaStore columns that music/MusicManager.java reads (songs, artists and albums by grouping,
 * playlists and their members, genres, album art). It holds the songs a run puts there with
 * addSong: each one a small real mp3 file (silent MPEG frames with ID3v2 tags) under the shared
 * Music folder, whose path is also given media info (duration) for Robolectric's MediaPlayer, as the
 * device's player would read it from the file.
 * install() also sets up PlayerServiceHost, the host side of the app's music player service.
 */
package standin.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class MediaLibrary extends ContentProvider {

    private static final int SONGS = 1;
    private static final int SONG = 2;
    private static final int SONG_GENRES = 3;
    private static final int PLAYLISTS = 4;
    private static final int PLAYLIST_MEMBERS = 5;
    private static final int ALBUM_ART = 6;

    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URIS.addURI(MediaStore.AUTHORITY, "external/audio/media", SONGS);
        URIS.addURI(MediaStore.AUTHORITY, "external/audio/media/#", SONG);
        URIS.addURI(MediaStore.AUTHORITY, "external/audio/media/#/genres", SONG_GENRES);
        URIS.addURI(MediaStore.AUTHORITY, "external/audio/playlists", PLAYLISTS);
        URIS.addURI(MediaStore.AUTHORITY, "external/audio/playlists/#/members", PLAYLIST_MEMBERS);
        URIS.addURI(MediaStore.AUTHORITY, "external/audio/albumart/#", ALBUM_ART);
    }

    /** One MPEG-1 layer III frame of silence: 32 kbit/s, 44.1 kHz, mono, 104 bytes. */
    private static final byte[] SILENT_FRAME = new byte[104];

    static {
        SILENT_FRAME[0] = (byte) 0xFF;
        SILENT_FRAME[1] = (byte) 0xFB;
        SILENT_FRAME[2] = (byte) 0x10;
        SILENT_FRAME[3] = (byte) 0xC0;
    }

    private SQLiteOpenHelper database;

    /**
     * Registers the provider for the "media" authority (in place of Robolectric's generic fake,
     * which keeps no albums, artists, genres or playlist members) and the music player service's host.
     */
    public static void install() {
        if (!(ShadowContentResolver.getProvider(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) instanceof MediaLibrary)) {
            Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
        }
        PlayerServiceHost.install();
    }

    /**
     * Puts a song on the device as a user's copy would arrive: a tagged mp3 file in the Music
     * folder, scanned into the library (track = its place in the album). Returns its media id.
     */
    public static long addSong(String title, String artist, String album, String genre, String composer,
            int durationMs) {
        install();
        SQLiteDatabase db = library().database.getWritableDatabase();
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                artist + " - " + title + ".mp3");
        writeMp3(file, title, artist, album, genre, composer);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));

        ContentValues song = new ContentValues();
        song.put(MediaStore.Audio.Media.DATA, file.getPath());
        song.put(MediaStore.Audio.Media.TITLE, title);
        song.put(MediaStore.Audio.Media.ARTIST, artist);
        song.put(MediaStore.Audio.Media.ARTIST_ID, idOf(db, "artists", new String[] {"artist"}, artist));
        song.put(MediaStore.Audio.Media.ALBUM, album);
        song.put(MediaStore.Audio.Media.ALBUM_ID, idOf(db, "albums", new String[] {"album", "artist"}, album, artist));
        song.put(MediaStore.Audio.Media.COMPOSER, composer);
        song.put(MediaStore.Audio.Media.DURATION, durationMs);
        song.put(MediaStore.Audio.Media.TRACK, 1 + count(db, "album = ? and artist = ?", album, artist));
        long id = db.insertOrThrow("audio", null, song);

        ContentValues genreRow = new ContentValues();
        genreRow.put("audio_id", id);
        genreRow.put("genre_id", idOf(db, "genres", new String[] {"name"}, genre));
        db.insertOrThrow("audio_genres_map", null, genreRow);
        return id;
    }

    /** Makes a playlist of the given songs, in that play order; returns its id. */
    public static long addPlaylist(String name, long... songIds) {
        install();
        SQLiteDatabase db = library().database.getWritableDatabase();
        ContentValues playlist = new ContentValues();
        playlist.put(MediaStore.Audio.Playlists.NAME, name);
        long id = db.insertOrThrow("audio_playlists", null, playlist);
        for (int i = 0; i < songIds.length; i++) {
            ContentValues member = new ContentValues();
            member.put("playlist_id", id);
            member.put("audio_id", songIds[i]);
            member.put("play_order", i);
            db.insertOrThrow("audio_playlists_map", null, member);
        }
        return id;
    }

    private static MediaLibrary library() {
        return (MediaLibrary) ShadowContentResolver.getProvider(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
    }

    /** The id of the row holding these values in a name table (artists, albums, genres), made when missing. */
    private static long idOf(SQLiteDatabase db, String table, String[] columns, String... values) {
        String where = String.join(" = ? and ", columns) + " = ?";
        try (Cursor found = db.query(table, new String[] {"_id"}, where, values, null, null, null)) {
            if (found.moveToFirst()) {
                return found.getLong(0);
            }
        }
        ContentValues row = new ContentValues();
        for (int i = 0; i < columns.length; i++) {
            row.put(columns[i], values[i]);
        }
        return db.insertOrThrow(table, null, row);
    }

    private static long count(SQLiteDatabase db, String where, String... values) {
        try (Cursor found = db.query("audio", new String[] {"count(*)"}, where, values, null, null, null)) {
            found.moveToFirst();
            return found.getLong(0);
        }
    }

    /** Silent MPEG frames, then ID3v2 tags with the song's fields and a cover for the album. */
    public static void writeMp3(File file, String title, String artist, String album, String genre,
            String composer) {
        File frames = new File(file.getPath() + ".raw");
        try {
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(frames)) {
                for (int i = 0; i < 40; i++) {
                    out.write(SILENT_FRAME);
                }
            }
            Mp3File mp3 = new Mp3File(frames);
            ID3v24Tag tag = new ID3v24Tag();
            tag.setTitle(title);
            tag.setArtist(artist);
            tag.setAlbum(album);
            tag.setGenreDescription(genre);
            tag.setComposer(composer);
            tag.setAlbumImage(cover(album), "image/png");
            mp3.setId3v2Tag(tag);
            mp3.save(file.getPath());
        } catch (Exception e) {
            throw new IllegalStateException("could not write " + file, e);
        } finally {
            frames.delete();
        }
    }

    /** A plain square PNG whose colour follows the album's name. */
    private static byte[] cover(String album) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((album.hashCode() & 0xFF) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    @Override
    public boolean onCreate() {
        database = new SQLiteOpenHelper(getContext(), "external.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                        + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, composer TEXT,"
                        + " duration INTEGER, track INTEGER, year INTEGER)");
                db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT)");
                db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, artist TEXT)");
                db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
                db.execSQL("CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " audio_id INTEGER, genre_id INTEGER)");
                db.execSQL("CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
                db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " audio_id INTEGER, playlist_id INTEGER, play_order INTEGER)");
                db.execSQL("CREATE VIEW audio_genres AS SELECT g._id AS _id, g.name AS name, m.audio_id AS audio_id"
                        + " FROM genres g JOIN audio_genres_map m ON m.genre_id = g._id");
                db.execSQL("CREATE VIEW playlist_members AS SELECT m._id AS _id, m.audio_id AS audio_id,"
                        + " m.playlist_id AS playlist_id, m.play_order AS play_order, a.title AS title,"
                        + " a.artist AS artist, a.album AS album, a.album_id AS album_id, a._data AS _data,"
                        + " a.duration AS duration, a.composer AS composer"
                        + " FROM audio_playlists_map m JOIN audio a ON a._id = m.audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * As the device's provider does: the selection goes in parentheses after the URI's own
     * condition, so a caller may close it and append GROUP BY or ORDER BY, as MusicManager does.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        List<String> args = new ArrayList<>();
        switch (URIS.match(uri)) {
            case SONGS:
                builder.setTables("audio");
                break;
            case SONG:
                builder.setTables("audio");
                builder.appendWhere("_id = ?");
                args.add(uri.getPathSegments().get(3));
                break;
            case SONG_GENRES:
                builder.setTables("audio_genres");
                builder.appendWhere("audio_id = ?");
                args.add(uri.getPathSegments().get(3));
                break;
            case PLAYLISTS:
                builder.setTables("audio_playlists");
                break;
            case PLAYLIST_MEMBERS:
                builder.setTables("playlist_members");
                builder.appendWhere("playlist_id = ?");
                args.add(uri.getPathSegments().get(3));
                break;
            default:
                return null;
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return builder.query(database.getReadableDatabase(), projection, selection, args.toArray(new String[0]),
                null, null, sortOrder);
    }

    /** Album art: the cover image in the tags of one of the album's files, as the device extracts it. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (URIS.match(uri) != ALBUM_ART) {
            throw new FileNotFoundException(uri.toString());
        }
        try (Cursor song = database.getReadableDatabase().query("audio", new String[] {"_data"}, "album_id = ?",
                new String[] {uri.getLastPathSegment()}, null, null, null)) {
            if (!song.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            Mp3File mp3 = new Mp3File(song.getString(0));
            byte[] image = mp3.hasId3v2Tag() ? mp3.getId3v2Tag().getAlbumImage() : null;
            if (image == null) {
                throw new FileNotFoundException(uri.toString());
            }
            File art = new File(getContext().getCacheDir(), "albumart-" + uri.getLastPathSegment());
            try (OutputStream out = new FileOutputStream(art)) {
                out.write(image);
            }
            return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Exception e) {
            throw new FileNotFoundException(uri + ": " + e);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("songs come from addSong");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
