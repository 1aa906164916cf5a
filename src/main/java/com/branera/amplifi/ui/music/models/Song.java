/*
 * Holds one song's metadata in fields set once by the constructor and read through getters, and
 * converts it to and from an Android Parcel. writeToParcel writes the eight fields in a fixed
 * order, and CREATOR rebuilds a Song through the private Parcel constructor, which reads them back
 * in that same order, so the two sequences must always change together.
 */
package com.branera.amplifi.ui.music.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song of the media library or of a jam-track category. Parcelable for the categories that
 * travel in Bundles, and plain fields so Gson can round-trip it.
 */
public class Song implements Parcelable {
    private long id;
    private String title;
    private String artist;
    private String album;
    /**
     * Milliseconds.
     */
    private int length;
    private String path;
    private String genre;
    private String composer;

    public Song(long id, String title, String artist, String album, int length, String path, String genre, String composer) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.length = length;
        this.path = path;
        this.genre = genre;
        this.composer = composer;
    }

    /**
     * Read order must match writeToParcel.
     */
    private Song(Parcel source) {
        // Each read takes the next value written, so reading artist before title would swap the
        // two strings with no error.
        id = source.readLong();
        title = source.readString();
        artist = source.readString();
        album = source.readString();
        length = source.readInt();
        path = source.readString();
        genre = source.readString();
        composer = source.readString();
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public int getLength() {
        return length;
    }

    public String getPath() {
        return path;
    }

    public String getGenre() {
        return genre;
    }

    public String getComposer() {
        return composer;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so missing text fields come back as null.
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeInt(length);
        dest.writeString(path);
        dest.writeString(genre);
        dest.writeString(composer);
    }

    /**
     * Android finds this field by name when it reads a Song back, so it has to stay public, static
     * and called CREATOR.
     */
    public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel source) {
            return new Song(source);
        }

        @Override
        public Song[] newArray(int size) {
            // Gives Parcel an array of nulls of the requested size, which it then fills.
            return new Song[size];
        }
    };
}
