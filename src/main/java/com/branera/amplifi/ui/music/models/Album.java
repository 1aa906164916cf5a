/*
 * Album model identified for equality by its cover path, name and artist. The id and song list
 * play no part in equality or hashing.
 */
package com.branera.amplifi.ui.music.models;

import java.util.ArrayList;

public class Album {
    private int id;
    private String coverPath;
    private String name;
    private String artist;
    /**
     * Songs are added directly to this public, mutable list, which getSongs also hands out.
     */
    public ArrayList<Song> songs = new ArrayList<>();

    /**
     * Only the id is set here. Two albums built this way with different ids have all-null fields,
     * so they compare equal and share a hash of 0.
     */
    public Album(int albumId) {
        id = albumId;
    }

    public Album(String name, String artist, String coverPath) {
        this.name = name;
        this.artist = artist;
        this.coverPath = coverPath;
    }

    @Override
    public int hashCode() {
        // Each field's hash is multiplied by 31 and added to the total, with null counting as 0.
        // Because every term uses the same weight, swapping the name and artist values gives the
        // same hash.
        int result = (coverPath != null ? coverPath.hashCode() : 0) * 31;
        result += (name != null ? name.hashCode() : 0) * 31;
        result += (artist != null ? artist.hashCode() : 0) * 31;

        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if(o == null) {
            return result;
        }
        if(o instanceof Album) {
            final Album that = (Album) o;
            // Check to see if the hash code is the same.
            if(this.hashCode() == that.hashCode()) {

                // Each pair of conditions means "both null, or equal": the left clause handles a
                // non-null this, and the right clause rejects a null this paired with a non-null
                // that. Name and artist follow the same rule.
                if(((this.coverPath == null) || this.coverPath.equals(that.coverPath))
                        && ((this.coverPath != null) || (that.coverPath == null))) {
                    if(((this.name == null) || this.name.equals(that.name))
                            && ((this.name != null) || (that.name == null))) {
                        if(((this.artist == null) || this.artist.equals(that.artist))
                                && ((this.artist != null) || (that.artist == null))) {
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    public int getId() {
        return id;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    public String getArtist() {
        return artist;
    }
}
